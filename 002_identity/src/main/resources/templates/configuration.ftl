<html>
<head>
    <title>Build identity</title>
    <meta name="decorator" content="adminpage">
</head>
<body>
<h1>Build identity</h1>
<p id="message"></p>
<form id="identity">
    <label>Private key (PEM; leave blank to keep the stored key pair)<br><textarea name="privateKey" rows="8" cols="70"></textarea></label><br>
    <label>Public key (PEM)<br><textarea name="publicKey" rows="8" cols="70"></textarea></label><br>
    <label>Issuer (blank: the instance name)<br><input name="issuer" size="40"></label><br>
    <label>Expiry (minutes)<br><input name="expiry" size="10"></label><br>
    <label>Key ID (kid)<br><input name="keyId" size="40"></label><br>
    <button type="submit">Save</button>
</form>
<script>
    var url = "${req.contextPath}/rest/identity/1.0/configuration";
    var form = document.getElementById("identity");
    var message = document.getElementById("message");
    function show(settings) {
        form.privateKey.value = "";
        form.publicKey.value = settings.publicKey;
        form.issuer.value = settings.issuer;
        form.expiry.value = settings.expiry;
        form.keyId.value = settings.keyId;
    }
    fetch(url).then(function (response) { return response.json(); }).then(show);
    form.addEventListener("submit", function (event) {
        event.preventDefault();
        fetch(url, {method: "POST", body: new URLSearchParams(new FormData(form))}).then(function (response) {
            return response.json().then(function (body) {
                if (response.ok) {
                    show(body);
                    message.textContent = "Saved";
                } else {
                    message.textContent = body.message;
                }
            });
        });
    });
</script>
</body>
</html>
