package com.elnoren.fanya.common.model;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for one video item's playback and progress-report settings; equality and
 * hashing use only knowledgeId and objectid.
 */
public class VideoBean implements Serializable {

    /**
     * Fixed serial id keeps previously serialized instances readable; changing it makes old
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = 8614652275162450429L;
    private String screenshot;
    private String url;
    private int duration;
    private int vbegin;
    private int vend;
    private boolean fastforward;
    private String objectid;
    private String jobid;
    private int reportTimeInterval;
    private String reportUrl;
    private int playTime;
    private int headOffset;
    private String knowledgeId;
    private String title;
    private List<VideoLineBean> videoLines;
    /**
     * WebView is not Serializable, so serializing an instance with this field set fails with
     * NotSerializableException.
     */
    private WebView webView;
    private String jsonStr;

    private String otherInfo;

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }
    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * @return the screenshot
     */
    public String getScreenshot() {
        return screenshot;
    }
    /**
     * @param screenshot
     *            the screenshot to set
     */
    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }
    /**
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }
    /**
     * @param duration
     *            the duration to set
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
    /**
     * @return the vbegin
     */
    public int getVbegin() {
        return vbegin;
    }
    /**
     * @param vbegin
     *            the vbegin to set
     */
    public void setVbegin(int vbegin) {
        this.vbegin = vbegin;
    }
    /**
     * @return the vend
     */
    public int getVend() {
        return vend;
    }
    /**
     * @param vend
     *            the vend to set
     */
    public void setVend(int vend) {
        this.vend = vend;
    }
    /**
     * @return the fastforward
     */
    public boolean isFastforward() {
        return fastforward;
    }
    /**
     * @param fastforward
     *            the fastforward to set
     */
    public void setFastforward(boolean fastforward) {
        this.fastforward = fastforward;
    }
    /**
     * @return the objectid
     */
    public String getObjectid() {
        return objectid;
    }
    /**
     * @param objectid
     *            the objectid to set
     */
    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }
    /**
     * @return the jobid
     */
    public String getJobid() {
        return jobid;
    }
    /**
     * @param jobid
     *            the jobid to set
     */
    public void setJobid(String jobid) {
        this.jobid = jobid;
    }
    /**
     * @return the reportTimeInterval
     */
    public int getReportTimeInterval() {
        return reportTimeInterval;
    }
    /**
     * @param reportTimeInterval
     *            the reportTimeInterval to set
     */
    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }
    /**
     * @return the reportUrl
     */
    public String getReportUrl() {
        return reportUrl;
    }
    /**
     * @param reportUrl
     *            the reportUrl to set
     */
    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
    /**
     * @return the playTime
     */
    public int getPlayTime() {
        return playTime;
    }
    /**
     * @param playTime
     *            the playTime to set
     */
    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
    /**
     * @return the headOffset
     */
    public int getHeadOffset() {
        return headOffset;
    }
    /**
     * @param headOffset
     *            the headOffset to set
     */
    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }
    /**
     * @return the knowledgeId
     */
    public String getKnowledgeId() {
        return knowledgeId;
    }
    /**
     * @param knowledgeId
     *            the knowledgeId to set
     */
    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * @return the videoLines
     */
    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }
    /**
     * @param videoLines
     *            the videoLines to set
     */
    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }
    /**
     * @return the webView
     */
    public WebView getWebView() {
        return webView;
    }
    /**
     * @param webView
     *            the webView to set
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * Combines only knowledgeId and objectid, matching equals, so two beans with the same pair
     * hash alike whatever their URL, title or timings; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: knowledgeId null and objectid null gives 31 * (31 * 1 + 0) + 0 = 961.
        result = prime * result + ((knowledgeId == null) ? 0 : knowledgeId.hashCode());
        result = prime * result + ((objectid == null) ? 0 : objectid.hashCode());
        return result;
    }

    /**
     * Two beans are equal when knowledgeId and objectid both match, with null equal only to null;
     * all other fields are ignored, so a set or map keeps only one bean per pair.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison keeps a subclass instance from ever equalling a plain VideoBean,
        // keeping equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        VideoBean other = (VideoBean) obj;
        if (knowledgeId == null) {
            if (other.knowledgeId != null)
                return false;
        } else if (!knowledgeId.equals(other.knowledgeId))
            return false;
        if (objectid == null) {
            if (other.objectid != null)
                return false;
        } else if (!objectid.equals(other.objectid))
            return false;
        return true;
    }
}
