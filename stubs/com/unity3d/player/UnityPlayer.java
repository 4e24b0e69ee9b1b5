/* Stand-in for Unity's UnityPlayer: UnitySendMessage prints "object.method(text)" and keeps the
   messages, so the console and the tests see what the game would receive. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String object, String method, String text) {
        String line = object + "." + method + "(" + text + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println(line);
    }
}
