-- XMPP stand-in (test setup, not the real DoctorMobile auth): a prosody 0.12 auth provider.
-- The doctor logs in as "1_<id>" with the app's auth code (RSA of id|password, Base64), a patient
-- as "0_<id>" with the seeded password. Prosody cannot check the auth code itself, so every
-- check asks the backend stand-in: GET <doctormobile_auth_url>?user=..&pass=.. (curl), which
-- answers {"success":true} or false; without pass it tells whether the user exists.
-- Accounts live in the backend's state: creating or changing them here is not supported.
local new_sasl = require "util.sasl".new;

local url = module:get_option_string("doctormobile_auth_url", "http://127.0.0.1:18080/_stub/xmpp-auth");
local provider = {};

-- Only characters of user names and Base64 reach the shell command.
local function safe(s)
	return s ~= nil and s:match("^[%w%+/=_%.%-]+$") ~= nil;
end

local function ask(username, password)
	if not safe(username) or (password ~= nil and not safe(password)) then
		return false;
	end
	local cmd = "curl -s -G --max-time 5 '" .. url .. "' --data-urlencode 'user=" .. username .. "'";
	if password ~= nil then
		cmd = cmd .. " --data-urlencode 'pass=" .. password .. "'";
	end
	local f = io.popen(cmd);
	local out = f and f:read("*a") or "";
	if f then f:close(); end
	local ok = out:find('"success":true', 1, true) ~= nil;
	module:log("info", "backend says %s for %s", ok and "yes" or "no", username);
	return ok;
end

function provider.test_password(username, password)
	return ask(username, password);
end

function provider.user_exists(username)
	return ask(username, nil);
end

function provider.set_password(username, password)
	return nil, "Accounts are kept by the backend stand-in";
end

function provider.create_user(username, password)
	return nil, "Accounts are kept by the backend stand-in";
end

function provider.delete_user(username)
	return nil, "Accounts are kept by the backend stand-in";
end

function provider.users()
	return function() return nil; end;
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(sasl, username, password, realm)
			return provider.test_password(username, password), true;
		end
	});
end

module:provides("auth", provider);
