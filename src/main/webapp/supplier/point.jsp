<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.dradatro.publicclass.util.StringTools" %>
<html>
<head><meta name="viewport" content="width=device-width, initial-scale=1"><title>提示</title></head>
<body>
<p><%= StringTools.convertForHtml(request.getParameter("message")) %></p>
</body>
</html>
