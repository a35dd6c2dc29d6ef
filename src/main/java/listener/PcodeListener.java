package listener;

/**
 * 获取验证码：type 0 短信，1 语音
 */
public interface PcodeListener {

    void onGetPcode(String number, int type);
}
