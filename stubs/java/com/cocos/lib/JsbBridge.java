// Stand-in for the game engine's script bridge (com.cocos.lib.JsbBridge): the Java side
// (setCallback, sendToScript) and a plain script side a run can drive (sendToNative, setOnNative).
package com.cocos.lib;

public class JsbBridge {

    /**
     * Java side: receives what the script sends.
     */
    public interface ICallback {
        void onScript(String event, String data);
    }

    /**
     * Script side: receives what Java sends.
     */
    public interface IScriptListener {
        void onNative(String event, String data);
    }

    private static ICallback callback;
    private static IScriptListener scriptListener;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String event, String data) {
        // With no script listener set, the event is dropped; the engine would hand it to the
        // running script.
        if (scriptListener != null) {
            scriptListener.onNative(event, data);
        }
    }

    /**
     * Script side: delivers an event to the Java callback, as the script would.
     */
    public static void sendToNative(String event, String data) {
        if (callback != null) {
            callback.onScript(event, data);
        }
    }

    /**
     * Script side: the listener that gets each reply Java sends to the script.
     */
    public static void setOnNative(IScriptListener listener) {
        scriptListener = listener;
    }
}
