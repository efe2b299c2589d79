// Stand-in for the unpublished OAID helper's callback (see base.device.oaid.OAIDHelper).
package base.device.oaid.callback.listener;

public interface OAIDCallback {
    void onOAIDCallback(String oaid);
}
