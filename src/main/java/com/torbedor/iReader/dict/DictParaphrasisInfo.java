/*
 * Tree of plain fields holding a dictionary lookup result. Within these files, DictWrapper.parse
 * fills only mCCInfo, with a single CCSpell that has the reply's spell and meanings and one empty
 * word per meaning. mCCInfos, mYbsInfos and mBxInfo stay null after that parse.
 */
package com.torbedor.iReader.dict;

public class DictParaphrasisInfo {

    public CCMeanInfo mCCInfo;
    public CCMeanInfo[] mCCInfos;
    public DictYbsInfo[] mYbsInfos;
    public DictBxInfo mBxInfo;

    public static class CCMeanInfo {
        public CCSpell[] mSpells;
    }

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

    public static class DictYbsInfo {
        public String mDjFy;
        public String mKkFy;
        public String mCoFy;
        public DictCxsInfo[] mCxsInfo;
    }

    public static class DictCxsInfo {
        public String mCx;
        public String[] mJxs;
    }

    public static class DictBxInfo {
        public String mPast;
        public String mIng;
        public String mDone;
        public String mThird;
        public String mPl;
    }
}
