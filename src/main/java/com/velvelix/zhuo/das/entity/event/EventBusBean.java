/*
 * Event message holding an int tag, an int position and two untyped Object payloads. Each
 * constructor sets a different subset, and the fields it skips stay null or 0. Only position has a
 * setter, so the tag and the payloads are fixed once the object is built. Receivers must cast
 * object1 and object2 to whatever type the sender passed for that tag.
 */
package com.velvelix.zhuo.das.entity.event;

public class EventBusBean {
    private int tag;

    public int getTag() {
        return tag;
    }
    private Object object1;

    private int position;

    private Object object2;

    public Object getObject1() {
        return object1;
    }

    public Object getObject2() {
        return object2;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public EventBusBean(int tag) {
        this.tag = tag;
    }




    public EventBusBean(int tag, int position, Object object1) {
        this.tag = tag;
        this.position = position;
        this.object1 = object1;
    }

    public EventBusBean(int tag, int position, Object object1, Object object2) {
        this.tag = tag;
        this.position = position;
        this.object1 = object1;
        this.object2 = object2;
    }

    /**
     * Use this when only an index matters; both payloads stay null.
     */
    public EventBusBean(int tag, int position) {
        this.tag = tag;
        this.position = position;
    }

    /**
     * A single payload always goes into object1, so object2 stays null and position stays 0.
     */
    public EventBusBean(int tag, Object object) {
        this.tag = tag;
        this.object1 = object;
    }
    public EventBusBean(int tag, Object object1,Object object2) {
        this.tag = tag;
        this.object1 = object1;
        this.object2 = object2;
    }

}
