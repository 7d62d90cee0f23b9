<%@ page contentType="text/html; charset=UTF-8" %>
<% Throwable t = (Throwable) request.getAttribute("Throwable"); %>
<html>
<body>
<p>Error: <%= t %></p>
</body>
</html>
