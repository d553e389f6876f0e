<%@ page contentType="text/html;charset=UTF-8" %>
<p>您没有访问本系统的权限！</p>
