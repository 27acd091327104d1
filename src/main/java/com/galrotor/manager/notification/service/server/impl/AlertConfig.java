package com.galrotor.manager.notification.service.server.impl;

/**
 * Holds the parsed contents of one alert-config document: the application name taken from the root
 * attribute and the alert types listed under it.
 */
class AlertConfig {

    /**
     * @return the alertTypes
     */
    public AlertTypes getAlertTypes() {
        return alertTypes;
    }

    /**
     * @param alertTypes the alertTypes to set
     */
    public void setAlertTypes(AlertTypes alertTypes) {
        this.alertTypes = alertTypes;
    }

    /**
     * @return the application
     */
    public String getApplication() {
        return application;
    }

    /**
     * @param application the application to set
     */
    public void setApplication(String application) {
        this.application = application;
    }

    private AlertTypes alertTypes;
    private String application;

}
