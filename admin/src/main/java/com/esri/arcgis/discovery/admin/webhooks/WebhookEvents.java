/*
 * The two cluster-membership events, a machine added and a machine removed, passed to
 * WebhooksUtil.notify.
 */
package com.esri.arcgis.discovery.admin.webhooks;

public enum WebhookEvents {
    MACHINE_ADDED_TO_CLUSTER,
    MACHINE_REMOVED_FROM_CLUSTER
}
