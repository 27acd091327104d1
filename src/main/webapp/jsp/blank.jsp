<%--
  An empty page, for frames with nothing to show yet; open without sign-in (the unprotected URL
  lists of the security filters).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title></title>
</head>
<body>
</body>
</html>
