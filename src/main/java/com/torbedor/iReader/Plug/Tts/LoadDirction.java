package com.torbedor.iReader.Plug.Tts;

/**
 * 朗读内容向哪个方向取：从当前位置起（含当前）、当前位置之后、当前位置之前。
 * 序号会传给排版引擎，顺序不能改。
 */
public enum LoadDirction {
    next_here,
    next,
    pre
}
