// Stand-in for Mob's SMS verification client cn.smssdk.SMSSDK: plain; no SMS is sent and, as no
// event handler is registered by the app, nothing is reported.
package cn.smssdk;

public class SMSSDK {

    public static void getVerificationCode(String country, String phone) {
    }
}
