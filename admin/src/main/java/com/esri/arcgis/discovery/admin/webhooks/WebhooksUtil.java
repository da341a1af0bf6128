/*
 * Declares notify with an event type, an event and a String payload map; its body throws
 * UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.admin.webhooks;

import java.util.Map;

public class WebhooksUtil {
    public static void notify(WebhookEventType eventType, WebhookEvents event, Map<String, String> payload) {
        throw new UnsupportedOperationException();
    }
}
