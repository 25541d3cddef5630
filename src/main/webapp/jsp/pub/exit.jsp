<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.dradatro.publicclass.util.StringTools" %>
<html>
<head><title>请重新登录</title></head>
<body>
<p><%= StringTools.convertForHtml((String) request.getAttribute("failureMsg")) %></p>
</body>
</html>
