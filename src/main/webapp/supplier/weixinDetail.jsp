<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*" %>
<%-- The order that a company opens from its WeChat message; values are escaped by BaseBean. --%>
<% Map<String, String> list = (Map<String, String>) request.getAttribute("list"); %>
<html>
<head><meta name="viewport" content="width=device-width, initial-scale=1"><title>订单详情</title></head>
<body>
<h3>订单 <%= list.get("ORDER_CODE") %></h3>
<table>
<% for (Map.Entry<String, String> e : new TreeMap<String, String>(list).entrySet()) { %>
<tr><th><%= e.getKey() %></th><td><%= e.getValue() %></td></tr>
<% } %>
</table>
</body>
</html>
