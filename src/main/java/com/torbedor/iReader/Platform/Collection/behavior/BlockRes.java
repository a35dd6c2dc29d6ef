package com.torbedor.iReader.Platform.Collection.behavior;

public class BlockRes {
    public String type;
    public String id;
    public String name;
    public String pos;
}
