package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;

/**
 * One block of a page in a behaviour event, with the resources it showed.
 */
public class ExposeBlock {
    public String type;
    public String id;
    public String name;
    public String pos;
    public List<BlockRes> res;
}
