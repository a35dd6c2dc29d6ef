package com.torbedor.iReader.voice.entity;

/**
 * 一本书和它的有声版的关联，由关联请求交给阅读页
 */
public class Relation {
}
