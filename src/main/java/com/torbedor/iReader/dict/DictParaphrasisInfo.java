package com.torbedor.iReader.dict;

/**
 * 查词结果：中文字词的读音与释义（mCCInfo，多音字时 mCCInfos），英文单词的音标与词性释义（mYbsInfos）和词形变化（mBxInfo）
 */
public class DictParaphrasisInfo {

    public CCMeanInfo mCCInfo;
    public CCMeanInfo[] mCCInfos;
    public DictYbsInfo[] mYbsInfos;
    public DictBxInfo mBxInfo;

    /** 一个中文字词的各个读音 */
    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

    /** 一个读音下的释义；mWords 与 mMeans 一一对应，是释义的例词 */
    public static class CCSpell {
        public String mSpell;
        public String[] mMeans;
        public String[] mWords;
        public String mPhrase;
        public String mAntonym;
        public String mSynonym;
        public String mUsage;
        public String mSentences;
    }

    /** 英文单词的一组音标（英式、美式、其他）和各词性的释义 */
    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    /** 一个词性和它的释义 */
    public static class DictCxsInfo {
        public String mCx;
        public String[] mJxs;
    }

    /** 词形变化：过去式、现在分词、过去分词、第三人称单数、复数 */
    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}
