// Stand-in for RxHttp's form POST request (rxhttp.wrapper.param.RxHttpFormParam, not served).
package rxhttp.wrapper.param;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {
    RxHttpFormParam(String url) {
        super("POST", url);
    }
}
