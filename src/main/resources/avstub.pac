function FindProxyForURL(url, host) '{'
    var noProxy = "{0}".split(/[,;\s]+/);
    if ({7} && isPlainHostName(host)) return "DIRECT";
    for (var i = 0; i < noProxy.length; i++) '{'
        if (noProxy[i] != "" && (shExpMatch(host, noProxy[i]) || shExpMatch(host, "*." + noProxy[i]))) return "DIRECT";
    '}'
    var proxies = '{' "http:": "{1}", "https:": "{2}", "ftp:": "{3}", "rtsp:": "{4}", "gopher:": "{5}" '}';
    var proxy = proxies[url.substring(0, url.indexOf(":") + 1)];
    if (proxy) return proxy;
    if ("{6}" != "") return "{6}";
    return "DIRECT";
'}'
