/*
 * Loads a per-system whitelist of URLs and paradigm entries from XML into a caller-supplied map,
 * through a lazily created singleton. Each call first checks a cache keyed by file name. On a miss
 * it takes one source: XML text from the config cache when a flag entry exists, the classpath
 * resource when the class-loader root lies inside a jar, or a file under the config directory.
 * Parsed lists go back into the cache. getClassLoaderPath and getSystemType are used once, in the
 * constructor, to build the config directory.
 */
package com.norvevo.passport.common;

import com.norvevo.oscache.BaseOsCache;
import com.norvevo.oscache.OsCacheOtherManager;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XmlWhiteUtils {
    public static final String SUFFIX = "js,css,png,jpg,gif,bmp,swf,fla,ico";

    private static final String whiteFileName = "white.xml";

    /**
     * Built on the first getInstance call; the synchronized accessor stops concurrent first calls
     * from creating two instances.
     */
    private static XmlWhiteUtils instance;

    private long lastUpateTime = 0L;

    /**
     * The class-loader root plus "config/", fixed at construction; if it contains ".jar",
     * deWhiteXml reads from the classpath instead of disk.
     */
    private String filePath = "";

    private BaseOsCache otherCache;

    /**
     * 构造方法，初始化配置路径和缓存，只运行一次
     */
    private XmlWhiteUtils() {
        filePath = this.getClassLoaderPath() + "config/";
        otherCache = OsCacheOtherManager.getInstance().getBaseOsCache("other_config", 120);
    }

    /**
     * 获取本类对象
     */
    public static synchronized XmlWhiteUtils getInstance() {
        if (null == instance) {
            instance = new XmlWhiteUtils();
        }
        return instance;
    }

    /**
     * Fills whiteMap under "whiteUrl" and "whiteParadigm" and returns true when the lists came
     * from the cache or were parsed. On failure both keys get empty lists only if whiteMap was
     * empty on entry. The exception is a missing disk file, where both keys are always set.
     */
    public boolean deWhiteXml(Map<String, ArrayList<String>> whiteMap, String sysCode) {
        ArrayList<String> whiteUrlArrList = new ArrayList<String>(1);
        ArrayList<String> whiteParadigmArrList = new ArrayList<String>(1);
        String whiteUrlStr = "whiteUrl";
        String whiteListStr = "whiteList";
        String whiteParadigmStr = "whiteParadigm";
        boolean flag = true;
        InputStream stream = null;
        File oldfile = null;
        boolean flagMark = whiteMap.isEmpty();

        // A sysCode of "crm" gives "crm_white.xml"; a value StrUtil treats as null gives plain
        // "white.xml".
        sysCode = StrUtil.isNotNull(sysCode) ? sysCode + "_" : "";
        String fileName = sysCode + whiteFileName;

        // 缓存：
        Object osobj = otherCache.get(fileName);
        if (osobj != null) {
            // A cache hit merges the stored lists into whiteMap, replacing any entries under the
            // same keys.
            whiteMap.putAll((Map<String, ArrayList<String>>) osobj);
            return true;
        }

        // Checks for "<fileName>_flag", e.g. "crm_white.xml_flag", in the default config cache;
        // the XML text itself is stored under the plain file name.
        boolean cacheFlag = this.getConfigForCache("", fileName);
        if (cacheFlag) {
            Object obj = ConfigUtil.getInstance().getCache("").getCacheObjectByKey(fileName);
            String xmlStr = String.valueOf(obj);
            if (StrUtil.isNotNull(xmlStr)) {
                stream = IOUtils.toInputStream(xmlStr, Charset.forName("UTF-8"));
            }
        } else if (filePath.indexOf(".jar") != -1) {
            stream = XmlWhiteUtils.class.getClassLoader().getResourceAsStream("config/" + whiteFileName);
            if (stream == null) {
                if (flagMark) {
                    whiteMap.put(whiteUrlStr, whiteUrlArrList);
                    whiteMap.put(whiteParadigmStr, whiteParadigmArrList);
                }
                return false;
            }
        } else {
            oldfile = new File(filePath + whiteFileName);
            if (!oldfile.exists()) {
                whiteMap.put(whiteUrlStr, whiteUrlArrList);
                whiteMap.put(whiteParadigmStr, whiteParadigmArrList);
                return flag = false;
            }
        }
        // Only the config-cache branch can arrive here with both sources null, when StrUtil
        // rejected the cached text.
        if (oldfile == null && stream == null) {
            if (flagMark) {
                whiteMap.put(whiteUrlStr, whiteUrlArrList);
                whiteMap.put(whiteParadigmStr, whiteParadigmArrList);
            }
            return false;
        }

        try {
            // Both setFeature calls must come before build, so the parse never fetches files or
            // URLs that entities in the XML refer to.
            SAXBuilder sb = new SAXBuilder();
            // 禁止解析外部实体
            sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = null;
            if (oldfile != null) {
                doc = sb.build(oldfile);
            } else {
                doc = sb.build(stream);
            }
            Element root = doc.getRootElement();
            Element whiteList = root.getChild(whiteListStr);
            // JDOM getChild returns null for a missing element. A document lacking whiteList,
            // whiteUrl or whiteParadigm therefore throws and ends in the catch block.
            Element whiteUrl = whiteList.getChild(whiteUrlStr);
            List<?> whiteListUrlList = whiteUrl.getChildren();
            for (int i = 0; i < whiteListUrlList.size(); i++) {
                Element em = (Element) whiteListUrlList.get(i);
                whiteUrlArrList.add(em.getValue());
            }
            // getName yields "whiteUrl" here, the same key the fallback branches use.
            whiteMap.put(whiteUrl.getName(), whiteUrlArrList);
            Element whiteParadigm = whiteList.getChild(whiteParadigmStr);
            List<?> whiteParadigmList = whiteParadigm.getChildren();
            whiteParadigmList.stream().forEach(item -> {
                Element em = (Element) item;
                whiteParadigmArrList.add(em.getValue());
            });
            whiteMap.put(whiteParadigm.getName(), whiteParadigmArrList);

            // Only a fully parsed map is cached, so a failed load is attempted again on the next
            // call.
            otherCache.put(fileName, whiteMap);

        } catch (Exception e) {
            flag = false;
            if (flagMark) {
                whiteMap.put(whiteUrlStr, whiteUrlArrList);
                whiteMap.put(whiteParadigmStr, whiteParadigmArrList);
            }
        } finally {
            // closeQuietly accepts a null stream, which is the disk-file case where JDOM reads the
            // File itself.
            IOUtils.closeQuietly(stream);
        }
        return flag;

    }

    /**
     * 获取类加载的根路径
     */
    public String getClassLoaderPath() {
        // Example: a root URL path "/C:/my%20app/classes" on Windows comes out as "C:/my
        // app/classes/".
        String path = "";
        URL classLoaderUrl = Thread.currentThread().getContextClassLoader().getResource("");
        if (null == classLoaderUrl) {
            path = Thread.currentThread().getContextClassLoader().getResource("/").getPath();
        } else {
            path = classLoaderUrl.getPath();
        }
        // Plus signs are escaped first because URLDecoder turns a bare "+" into a space.
        try {
            // URL中的转义字符（如空格的%20、中文）还原为文件路径
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (StrUtil.isNull(path)) {
            return path;
        }
        // The leading slash is stripped only on windows, turning "/C:/..." into "C:/..."; other
        // systems keep the absolute path.
        if (path.startsWith(File.separator) || path.startsWith("/")) {
            // 获取系统类型,去掉首个/：
            String systemType = getSystemType();
            if ("windows".equals(systemType)) {
                path = path.substring(1);
            }
        }

        if (!path.endsWith(File.separator) && !path.endsWith("/")) {
            path += "/";
        }

        return path;
    }

    /**
     * 获取系统类型
     *
     * @return String:windows/linux/Mac OS X/unix
     */
    private String getSystemType() {
        // Only an os.name starting with "Windows" is treated as windows.
        String result = "windows";
        // An os.name other than "Linux" or "Mac OS X" that does not start with "Windows" is
        // reported as unix.
        if (System.getProperty("os.name").equals("Linux")) {
            result = "linux";
        } else if ("Mac OS X".equals(System.getProperty("os.name"))) {
            result = "Mac OS X";
        } else if (!System.getProperty("os.name").startsWith("Windows")) {
            result = "unix";
        }
        return result;
    }

    /**
     * 当配置文件中只是去缓存中查询时，设置的缓存标志
     */
    public boolean getConfigForCache(String cacheName, String key) {
        // Only the presence of the "_flag" entry matters; its value is never inspected.
        Object obj = ConfigUtil.getInstance().getCache(cacheName).getCacheObjectByKey(key + "_flag");
        if (null == obj) {
            return false;
        }
        return true;
    }


}
