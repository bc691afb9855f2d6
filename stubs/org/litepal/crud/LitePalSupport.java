// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): the app's models extend it; no member of it is called.
package org.litepal.crud;

public class LitePalSupport {
}
