package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

public class ExposeBlock {
    public String type;
    public String id;
    public String name;
    public String pos;
    public List<BlockRes> res;
}
