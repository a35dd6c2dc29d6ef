/*
 * A plain holder for three ints, id, scene and retainType, with getters and setters.
 * RetainPopDialog keeps one and returns it from getBean.
 */
package com.torbedor.iReader.read.ui.bean;

public class RetainPopBean {

    private int id;
    private int scene;
    private int retainType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getRetainType() {
        return retainType;
    }

    public void setRetainType(int retainType) {
        this.retainType = retainType;
    }
}
