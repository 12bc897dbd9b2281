/*
 * Read-only per-unit domains filled by Gson. Each getter returns null when its key is absent, and
 * empty when the unit uses the shared service. StringUtils.isEmpty treats null and empty alike, so
 * one check covers both cases.
 */
package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * The unit's own mirror domains of the services; empty when the unit uses the common ones.
 */
public class Mirror implements Serializable {
    private String statisticalWebDomain;
    private String passport2Domain;
    private String courseDomain;
    private String fanyaAppDomain;
    private String studyStatisticalDomain;
    private String moocDomain;

    public String getStatisticalWebDomain() {
        return statisticalWebDomain;
    }

    public String getPassport2Domain() {
        return passport2Domain;
    }

    public String getCourseDomain() {
        return courseDomain;
    }

    public String getFanyaAppDomain() {
        return fanyaAppDomain;
    }

    public String getStudyStatisticalDomain() {
        return studyStatisticalDomain;
    }

    public String getMoocDomain() {
        return moocDomain;
    }
}
