/*
 * Two lists of email domain names, a short common list and a longer list of others. Each instance
 * builds them from fixed literals, because the fields are not static.
 */
package app.account.email;

import java.util.ArrayList;
import java.util.Arrays;

public class EmailDomainLists {

    /**
     * Wrapping Arrays.asList in a new ArrayList gives a resizable copy; the list from
     * Arrays.asList alone has a fixed size and throws on add or remove.
     */
    public ArrayList<String> commonDomains = new ArrayList<>(Arrays.asList("gmail.com",
            "hotmail.com", "yahoo.com", "outlook.com"));

    /**
     * Entries are kept exactly as written, in this order and with their letter case.
     * ArrayList.contains and indexOf compare with String.equals, which is case-sensitive, so a
     * lookup must normalise case itself to match input such as "mail.ru".
     */
    public ArrayList<String> otherDomains = new ArrayList<>(Arrays.asList("msn.com",
            "aol.com", "ask.com", "live.com", "qq.com", "0355.net", "yeah.net", "mail.com",
            "walla.com", "inbox.com", "163.com", "163.net", "263.net", "3721.net",
            "126.com", "sina.com", "21cn.com", "sohu.com", "tom.com", "etang.com",
            "eyou.com", "56.com", "x.cn", "chinaren.com", "sogou.com", "citiz.com",
            "cyber.net.pk", "omantel.net.om", "libero.it", "webmail.co.za", "xtra.co.nz",
            "pacific.net.sg", "FASTMAIL.FM", "emirates.net.ae", "eim.ae", "net.sy",
            "scs-net.org", "mail.sy", "ttnet.net.tr", "superonline.com", "yemen.net.ye",
            "y.net.ye", "cytanet.com.cy", "cyber.net.pk", "vsnl.com", "wilnetonline.net",
            "cal3.vsnl.net.in", "rediffmail.com", "sancharnet.in", "NDF.VSNL.NET.IN",
            "DEL3.VSNL.NET.IN", "yandex.ru", "MAIL.RU", "ADSL.LOXINFO.COM",
            "SCS-NET.ORG", "EMIRATES.NET.AE", "QUALITYNET.NET", "hn.vnn.vn", "hcm.fpt.vn",
            "hcm.vnn.vn", "zamnet.zm", "amet.com.ar", "infovia.com.ar", "mt.net.mk",
            "sotelgui.net.gn", "prodigy.net.mx", "citechco.net", "africaonline.co.zw",
            "samara.co.zw", "zol.co.zw", "mweb.co.zw", "aviso.ci", "africaonline.co.ci",
            "afnet.net", "mti.gov.na", "namibnet.com", "iway.na", "be-local.com",
            "infoclub.com.np"));
}
