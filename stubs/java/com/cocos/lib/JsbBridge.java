// Stand-in for the game engine's script bridge (com.cocos.lib.JsbBridge): the Java side
// (setCallback, sendToScript) and a plain script side a run can drive (sendToNative, setOnNative).
package com.cocos.lib;

public class JsbBridge {

    /**
     * Java side: receives what the script sends.
     */
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /**
     * Script side: receives what Java sends.
     */
    public interface IScriptListener {
        void onNative(String arg0, String arg1);
    }

    private static ICallback callback;
    private static IScriptListener scriptListener;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String arg0, String arg1) {
        if (scriptListener != null) {
            scriptListener.onNative(arg0, arg1);
        }
    }

    /**
     * Script side: delivers an event to the Java callback, as the script would.
     */
    public static void sendToNative(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }

    /**
     * Script side: the listener that gets each reply Java sends to the script.
     */
    public static void setOnNative(IScriptListener listener) {
        scriptListener = listener;
    }
}
