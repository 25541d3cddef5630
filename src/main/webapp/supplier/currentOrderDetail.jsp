<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,com.dradatro.publicclass.util.StringTools" %>
<%-- A vehicle's current order and the form that reports its next step. --%>
<%
Map<String, String> list = (Map<String, String>) request.getAttribute("list");
String nextState = StringTools.convertForHtml(request.getParameter("nextState"));
String rescueVehicleId = StringTools.convertForHtml(request.getParameter("rescueVehicleId"));
%>
<html>
<head><meta name="viewport" content="width=device-width, initial-scale=1"><title>当前订单</title></head>
<body>
<h3>订单 <%= list.get("ORDER_CODE") %></h3>
<table>
<% for (Map.Entry<String, String> e : new TreeMap<String, String>(list).entrySet()) { %>
<tr><th><%= e.getKey() %></th><td><%= e.getValue() %></td></tr>
<% } %>
</table>
<form method="post" action="<%= request.getContextPath() %>/UpdateOrderStateAction.do?CMD=vehicleChanged">
  <input type="hidden" name="orderID" value="<%= list.get("ORDER_ID") %>">
  <input type="hidden" name="state" value="<%= list.get("STATE") %>">
  <input type="hidden" name="flow_id" value="<%= list.get("FLOW_ID") %>">
  <input type="hidden" name="rescueVehicleId" value="<%= rescueVehicleId %>">
  <button type="submit" name="nextState" value="<%= nextState %>">下一步 (<%= nextState %>)</button>
</form>
</body>
</html>
