<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>错误</title></head>
<body>
<%-- failureMsg is already escaped by RequestHandle --%>
<%= request.getAttribute("failureMsg") %>
</body>
</html>
