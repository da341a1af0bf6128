/*
 * Webhook category enum with one constant, MACHINES, passed to WebhooksUtil.notify.
 */
package com.esri.arcgis.discovery.admin.webhooks;

public enum WebhookEventType {
    MACHINES
}
