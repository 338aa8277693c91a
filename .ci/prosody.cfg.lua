-- Prosody, Debian's XMPP server, as the presence and message server the app logs in to
-- (src/main/assets/sdk_config.ini [xmpp]): loopback only, domain "meplus", no TLS, legacy and
-- plain logins, BOSH at /http-bind. Accounts are kept in memory and made by in-band registration
-- (the account SDK stand-in registers the account the app signs in with). .ci/run starts it.
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
s2s_ports = {}
http_interfaces = { "127.0.0.1" }
http_ports = { 15280 }
https_ports = {}
consider_bosh_secure = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "memory"
allow_registration = true
modules_enabled = { "roster", "saslauth", "legacyauth", "disco", "ping", "register", "bosh" }
log = { warn = "*stderr" }
VirtualHost "meplus"
