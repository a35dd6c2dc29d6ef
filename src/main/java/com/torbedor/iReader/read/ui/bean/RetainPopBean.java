package com.torbedor.iReader.read.ui.bean;

/**
 * One retain popup of the server's "activePopList" (RetainUsersManager parses it with fastjson):
 * its id, the scene it belongs to (8: leaving the reader) and its retain type (1: content unlock,
 * 2: member, 3: member discount).
 */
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
