/*
 * Assembles the full ad request from media, client, device, network, location, user profile, ad
 * slot and three serialized lists. The public constructor builds each part from a Context.
 * cloneBean builds a new request from per-part clones, with fresh empty lists.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telrono.advlib.__remote__.core.common.GlobalParams;
import com.torbedor.iReader.tools.NetworkUtil;
import com.telrono.advlib.__remote__.core.support.utils.VersionUtil;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.ArrayList;
import java.util.List;

public class Request extends JSONBeanFrm {

    public Media media;

    public Client client;

    public Device device;

    public Network network;

    public Location location;

    public UserProfile userprofile;

    public Adslot adslot=new Adslot();

    /**
     * JsonField maps this list to the key sdk_ads_list; the two lists below are renamed the same
     * way.
     */
    @JsonField(fieldname = "sdk_ads_list")
    public List<SDKAds> sdkAdsList;

    @JsonField(fieldname = "sdk_bidding_list")
    public List<SDKBidding> sdkBiddingList;

    @JsonField(fieldname = "dsp_day_first_reqs")
    public List<Integer> dspDayFirstReqs;

    public String search_id = "";

    public int dope;

    public static class Network extends JSONBeanFrm {
        public int type = 0;

        /**
         * The detected type is also cached in GlobalParams.networkType for other code.
         */
        public Network(@NonNull Context context) {
            this.type = NetworkUtil.getNetworkType(context);
            GlobalParams.networkType = this.type;
        }
    }

    public static class Client extends JSONBeanFrm {
        public int type = 1;

        public String version = VersionUtil.getClientVersion();


        /**
         * Initializers run in declaration order, so version is set before it is converted here.
         * naVersionCode then copies the same number.
         */
        @JsonField(fieldname = "version_code")
        public long versionCode = VersionUtil.toVersionCode(version);

        @JsonField(fieldname = "na_version_code")
        public long naVersionCode = versionCode;
    }

    private Request() {
    }

    /**
     * adslot comes from the field initializer, not from this instance. search_id and dope revert
     * to defaults, and the three lists start empty. A null part in the source throws a
     * NullPointerException.
     */
    @Override
    public Request cloneBean() {
        Request request = new Request();
        request.media = this.media.cloneBean();
        request.client = (Client) this.client.cloneBean();
        request.device = (Device) this.device.cloneBean();
        request.network = (Network) this.network.cloneBean();
        request.location = (Location) this.location.cloneBean();
        request.userprofile = (UserProfile) this.userprofile.cloneBean();
        request.sdkAdsList = new ArrayList<SDKAds>();
        request.sdkBiddingList = new ArrayList<SDKBidding>();
        request.dspDayFirstReqs = new ArrayList<Integer>();
        return request;
    }

    /**
     * Parts are built in this order; Media's constructor fills GlobalParams package and version
     * data before Device is created.
     */
    public Request(@NonNull Context context) {
        this.media = new Media(context);
        this.client = new Client();
        this.device = new Device(context);
        this.network = new Network(context);
        this.location = new Location(context);
        this.userprofile = new UserProfile();
        this.sdkAdsList = new ArrayList<SDKAds>();
        this.dspDayFirstReqs = new ArrayList<Integer>();
    }

}
