package net.taldatec.wet.liverdoctor_fat.net.http;

/**
 * 请求结果回调，在主线程执行；调用方按需重写
 */
public class AjaxCallBack<T> {

    /**
     * 请求成功，t为服务器返回的内容
     */
    public void onSuccess(T t) {
    }

    /**
     * 请求失败
     *
     * @param t       异常
     * @param errorNo HTTP状态码，连接失败时为0
     * @param strMsg  失败说明
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

}
