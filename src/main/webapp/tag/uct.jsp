<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="apache" uri="/uct-tags" %>
<html>
<body>
<p>act: ${param.act}</p>
<apache:uct actFullEname="${param.act}">
	<p id="granted">granted: ${param.act}</p>
</apache:uct>
</body>
</html>
