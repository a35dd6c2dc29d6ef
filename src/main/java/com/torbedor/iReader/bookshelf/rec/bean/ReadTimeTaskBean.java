package com.torbedor.iReader.bookshelf.rec.bean;

/**
 * 阅读时长任务的一档：读到多少分钟、奖励多少、领过没有
 */
public class ReadTimeTaskBean {
    public int progressTo;
    public int amount;
    public boolean isReWarded;
}
