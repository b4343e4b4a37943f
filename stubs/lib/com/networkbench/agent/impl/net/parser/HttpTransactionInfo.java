package com.networkbench.agent.impl.net.parser;

/** Stand-in for the Tingyun agent's transaction record: the host and URL of one exchange. */
public class HttpTransactionInfo {
    private String host = "";
    private String urlValue = "";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrlValue() {
        return urlValue;
    }

    public void setUrlValue(String urlValue) {
        this.urlValue = urlValue;
    }

    @Override
    public String toString() {
        return "host=" + host + ", url=" + urlValue;
    }
}
