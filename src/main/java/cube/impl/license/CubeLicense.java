/*
 * Models a license document for Gson, where @SerializedName maps most fields to capitalised JSON
 * keys such as "AppId" or "MaxUsers". Nested static classes describe the servers, conference
 * capture addresses, ICE servers and company that the license carries. Most of the class's own
 * setters are protected, so only this package and subclasses can change those values; maxUsers,
 * numberLimits, updateTime and nodeId have public setters. setNumberLimits keeps the deprecated
 * number range in step by copying the first NumberLimit into beginNumber and endNumber. The host
 * setters of CubeServer, CubeHttpServer and ICEServer ignore null, so a missing host never wipes
 * one already set.
 */
package cube.impl.license;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CubeLicense {

    /**
     * Starts at "3.0". Gson builds the object through this class's implicit no-argument
     * constructor, so the initialiser runs first and the value stays "3.0" whenever the JSON has
     * no ConfigVersion key. In code, only the protected setConfigVersion changes it.
     */
    @Deprecated
    @SerializedName("ConfigVersion")
    private String configVersion = "3.0";

    @Deprecated
    @SerializedName("AppKey")
    private String appKey;

    @SerializedName("AppId")
    private String appId;

    /**
     * 最大注册用户数
     */
    @SerializedName("MaxUsers")
    private long maxUsers;

    /**
     * beginNumber and endNumber are read from their own JSON keys. In code, setNumberLimits also
     * overwrites them from the first list entry.
     */
    @Deprecated
    @SerializedName("BeginNumber")
    private long beginNumber;

    @Deprecated
    @SerializedName("EndNumber")
    private long endNumber;

    @Deprecated
    private List<NumberLimit> numberLimits;

    /**
     * beginDate and endDate are stored as given. The class never compares them with each other or
     * with any clock.
     */
    @SerializedName("BeginDate")
    private long beginDate;

    @SerializedName("EndDate")
    private long endDate;

    /**
     * The field shares its name with its type CubeServer. Inside the getter and setter the bare
     * name refers to the field, which is why the setter's parameter is the lower-case cubeServer.
     */
    @SerializedName("CubeServer")
    private CubeServer CubeServer;

    private FileServer FileServer;

    private StorageServer StorageServer;

    @SerializedName("CubeHttpServer")
    private CubeHttpServer cubeHttpServer;

    @SerializedName("Conference")
    private Conference conference;

    /**
     * The getter returns the stored list object itself. A caller that changes that list therefore
     * changes what this license holds.
     */
    @SerializedName("ICEServers")
    private List<ICEServer> iceServers;

    /**
     * Gson matches each JSON string to a Permission constant by its exact name, such as "GROUP". A
     * string with no matching constant becomes null in the list.
     */
    @SerializedName("Permissions")
    private List<Permission> permissions;

    @SerializedName("Company")
    private Company company;

    /**
     * Has the same "3.0" default as configVersion but maps to a separate key, Version. It changes
     * only through its own protected setter.
     */
    @SerializedName("Version")
    private String version = "3.0";

    /**
     * 开通时间。
     */
    @SerializedName("CreateTime")
    private long createTime;

    /**
     * 更新时间。
     */
    @SerializedName("UpdateTime")
    private long updateTime;

    @SerializedName("NodeId")
    private long nodeId;

    @Deprecated
    public String getAppKey() {
        return appKey;
    }

    @Deprecated
    protected void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    protected void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * maxUsers is a primitive long, so it is 0 when the JSON has no MaxUsers key.
     */
    public long getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(long maxUsers) {
        this.maxUsers = maxUsers;
    }

    @Deprecated
    public long getBeginNumber() {
        return beginNumber;
    }

    @Deprecated
    protected void setBeginNumber(long beginNumber) {
        this.beginNumber = beginNumber;
    }

    @Deprecated
    public long getEndNumber() {
        return endNumber;
    }

    @Deprecated
    protected void setEndNumber(long endNumber) {
        this.endNumber = endNumber;
    }

    public long getBeginDate() {
        return beginDate;
    }

    protected void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    protected void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    @Deprecated
    public List<NumberLimit> getNumberLimits() {
        return numberLimits;
    }

    @Deprecated
    public void setNumberLimits(List<NumberLimit> numberLimits) {
        this.numberLimits = numberLimits;
        // Only a non-null, non-empty list updates the range. For example, a list holding (100,
        // 199) then (300, 399) sets beginNumber to 100 and endNumber to 199 and ignores the second
        // entry. A null or empty list is still stored, but both numbers keep their previous
        // values.
        if (null != numberLimits && numberLimits.size() > 0) {
            beginNumber = numberLimits.get(0).getBeginNumber();
            endNumber = numberLimits.get(0).getEndNumber();
        }
    }

    public CubeServer getCubeServer() {
        return CubeServer;
    }

    protected void setCubeServer(CubeServer cubeServer) {
        this.CubeServer = cubeServer;
    }

    public FileServer getFileServer() {
        return FileServer;
    }

    protected void setFileServer(FileServer fileServer) {
        this.FileServer = fileServer;
    }

    public StorageServer getStorageServer() {
        return StorageServer;
    }

    protected void setStorageServer(StorageServer storageServer) {
        this.StorageServer = storageServer;
    }

    public CubeHttpServer getCubeHttpServer() {
        return cubeHttpServer;
    }

    protected void setCubeHttpServer(CubeHttpServer cubeHttpServer) {
        this.cubeHttpServer = cubeHttpServer;
    }

    protected void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public List<ICEServer> getIceServers() {
        return iceServers;
    }

    protected void setIceServers(List<ICEServer> iceServers) {
        this.iceServers = iceServers;
    }

    public Conference getConference() {
        return conference;
    }

    protected void setConference(Conference conference) {
        this.conference = conference;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    protected void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

    public Company getCompany() {
        return company;
    }

    protected void setCompany(Company company) {
        this.company = company;
    }

    public String getVersion() {
        return version;
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    public long getCreateTime() {
        return createTime;
    }

    protected void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * 权限。
     */
    public enum Permission {
        /** 单聊！ */
        MESSAGE,
        /** 语音通话。*/
        AUDIO,
        /** 视频通话。*/
        VIDEO,
        /** 白板。*/
        WHITEBOARD,
        /** 群组消息。*/
        GROUP,
        /** 音视频会议。*/
        CONFERENCE,
        /** 远程桌面传输。*/
        REMOTE_DESKTOP,
        /** 基于地图的信息和指令。*/
        INSTRUCTION,
        /** 直播。*/
        LIVE
    }

    @Deprecated
    public static class NumberLimit {

        private long beginNumber;

        private long endNumber;

        public long getBeginNumber() {
            return beginNumber;
        }

        public void setBeginNumber(long beginNumber) {
            this.beginNumber = beginNumber;
        }

        public long getEndNumber() {
            return endNumber;
        }

        public void setEndNumber(long endNumber) {
            this.endNumber = endNumber;
        }
    }

    public static class CubeServer {

        @SerializedName("Host")
        protected String host;

        @SerializedName("IP")
        protected String ip;

        @SerializedName("TCPPort")
        protected int tcpPort;

        @SerializedName("HTTPPort")
        protected int httpPort;

        public CubeServer() {
        }

        /**
         * The arguments come in the order ip, host, tcpPort, httpPort, not the order in which the
         * fields are declared, so callers must pass the IP first.
         */
        public CubeServer(String ip, String host, int tcpPort, int httpPort) {
            this.ip = ip;
            this.host = host;
            this.tcpPort = tcpPort;
            this.httpPort = httpPort;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            // A null host is ignored and the earlier value is kept. setIp has no such check, so a
            // null does replace the IP.
            if (null != host) {
                this.host = host;
            }
        }

        public int getTcpPort() {
            return tcpPort;
        }

        public void setTcpPort(int tcpPort) {
            this.tcpPort = tcpPort;
        }

        public int getHttpPort() {
            return httpPort;
        }

        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }
    }

    public static class CubeHttpServer {

        @SerializedName("Host")
        protected String host;

        @SerializedName("IP")
        protected String ip;

        @SerializedName("HTTPPort")
        protected int httpPort;

        @SerializedName("SSLPort")
        protected int sslPort;

        public CubeHttpServer() {
        }

        /**
         * As in CubeServer, ip comes before host. The second port here is sslPort rather than a
         * TCP port.
         */
        public CubeHttpServer(String ip, String host, int httpPort, int sslPort) {
            this.ip = ip;
            this.host = host;
            this.httpPort = httpPort;
            this.sslPort = sslPort;
        }

        public String getIp() {
            return ip;
        }

        protected void setIp(String ip) {
            this.ip = ip;
        }

        public String getHost() {
            return host;
        }

        protected void setHost(String host) {
            if (null != host) {
                this.host = host;
            }
        }

        public int getHttpPort() {
            return httpPort;
        }

        protected void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }

        public int getSslPort() {
            return sslPort;
        }

        protected void setSslPort(int sslPort) {
            this.sslPort = sslPort;
        }
    }

    /**
     * Holds two capture strings, read from HTTPCapture and SSLCapture. Both setters are protected
     * and accept any value, including null.
     */
    public static class Conference {

        @SerializedName("HTTPCapture")
        protected String httpCapture;

        @SerializedName("SSLCapture")
        protected String sslCapture;

        public Conference() {
        }

        public Conference(String httpCapture, String sslCapture) {
            this.httpCapture = httpCapture;
            this.sslCapture = sslCapture;
        }

        public String getHttpCapture() {
            return httpCapture;
        }

        protected void setHttpCapture(String httpCapture) {
            this.httpCapture = httpCapture;
        }

        public String getSslCapture() {
            return sslCapture;
        }

        protected void setSslCapture(String sslCapture) {
            this.sslCapture = sslCapture;
        }
    }

    public static class ICEServer {

        @SerializedName("Host")
        protected String host;

        @SerializedName("IP")
        protected String ip;

        @SerializedName("Port")
        protected int port;

        @SerializedName("Username")
        protected String username;

        @SerializedName("Password")
        protected String password;

        public ICEServer() {
        }

        public ICEServer(String ip, String host, int port, String username, String password) {
            this.ip = ip;
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getHost() {
            return host;
        }

        protected void setHost(String host) {
            if (null != host) {
                this.host = host;
            }
        }

        public int getPort() {
            return port;
        }

        protected void setPort(int port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        protected void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        protected void setPassword(String password) {
            this.password = password;
        }

        @Override
        public String toString() {
            // The text shows host, port, username and password, and leaves out ip.
            return "ICEServer{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    ", username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }

    public static class Company {

        @SerializedName("Name")
        protected String name;

        @SerializedName("Website")
        protected String website;

        public Company() {
        }

        public Company(String name, String website) {
            this.name = name;
            this.website = website;
        }

        public String getName() {
            return name;
        }

        protected void setName(String name) {
            this.name = name;
        }

        public String getWebsite() {
            return website;
        }

        protected void setWebsite(String website) {
            this.website = website;
        }
    }

    public static class FileServer {

        protected String IP;

        protected String Host;

        protected String SSLPort;

        protected String HTTPPort;

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }

        public String getHost() {
            return Host;
        }

        public void setHost(String host) {
            Host = host;
        }

        public String getSSLPort() {
            return SSLPort;
        }

        public void setSSLPort(String SSLPort) {
            this.SSLPort = SSLPort;
        }

        public String getHTTPPort() {
            return HTTPPort;
        }

        public void setHTTPPort(String HTTPPort) {
            this.HTTPPort = HTTPPort;
        }
    }

    /**
     * Has the same four string fields, keys and unchecked setters as FileServer. It is a distinct
     * type, so a value of one cannot be assigned to a field of the other.
     */
    public static class StorageServer {

        protected String IP;

        protected String Host;

        protected String SSLPort;

        protected String HTTPPort;

        public String getIP() {
            return IP;
        }

        public void setIP(String IP) {
            this.IP = IP;
        }

        public String getHost() {
            return Host;
        }

        public void setHost(String host) {
            Host = host;
        }

        public String getSSLPort() {
            return SSLPort;
        }

        public void setSSLPort(String SSLPort) {
            this.SSLPort = SSLPort;
        }

        public String getHTTPPort() {
            return HTTPPort;
        }

        public void setHTTPPort(String HTTPPort) {
            this.HTTPPort = HTTPPort;
        }
    }
}
