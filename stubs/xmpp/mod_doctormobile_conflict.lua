-- XMPP stand-in (test setup, not the real DoctorMobile chat server): when a second login of the
-- same account and resource replaces a session, prosody closes the old one with
-- <conflict/><text>Replaced by new connection</text>. The app's Smack 3.2.1 takes the LAST child of
-- <stream:error> as its code, so it would read "text" and never see the conflict that sends the
-- doctor back to Login (XmppConnection.connectionListener). This module drops the text from a
-- conflict close, so the old session gets a bare <conflict/>, as the app's chat server sent it.
module:hook("pre-session-close", function(event)
	local reason = event.reason;
	if type(reason) == "table" and reason.condition == "conflict" then
		event.reason = { condition = "conflict" };
	end
end);
