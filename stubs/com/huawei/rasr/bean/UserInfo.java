// Stand-in for the Huawei Cloud real-time speech recognition (RASR) websocket SDK's bean
// com.huawei.rasr.bean.UserInfo: the account the recognizer signs in with, and its endpoint.
package com.huawei.rasr.bean;

public class UserInfo {
    private final String userName;
    private final String password;
    private final String domainName;
    private final String region;
    private final String projectId;

    public UserInfo(String userName, String password, String domainName, String region, String projectId) {
        this.userName = userName;
        this.password = password;
        this.domainName = domainName;
        this.region = region;
        this.projectId = projectId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getRegion() {
        return region;
    }

    public String getProjectId() {
        return projectId;
    }

    /** The single-sentence recognition websocket of the user's project and region. */
    public String getUrl() {
        return "wss://sis-ext." + region + ".myhuaweicloud.com/v1/" + projectId + "/rasr/sentence-stream";
    }
}
