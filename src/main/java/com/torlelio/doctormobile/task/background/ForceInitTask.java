/*
 * Reloads the logged-in user's patient contact book from the server and replaces the local copy.
 * forceInit records the current user and requests the contact book. On success the "item" object
 * is turned into contacts and groups, and the stored groups and contacts are each cleared and
 * saved again. The user's contact-loaded flag is then set and AppForceInitEvent is posted. The
 * user field is read in the success path, so it must be set by forceInit before the response
 * arrives.
 */
package com.torlelio.doctormobile.task.background;

import android.content.Context;

import com.torlelio.doctormobile.dao.CustomerContact;
import com.torlelio.doctormobile.dao.CustomerGroup;
import com.torlelio.doctormobile.event.AppForceInitEvent;
import com.torlelio.doctormobile.manager.LoginUserManager;
import com.torlelio.doctormobile.model.User;
import com.torlelio.doctormobile.model.converter.ContactBookConverter;
import com.torlelio.doctormobile.service.http.CustomerService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;
import com.torlelio.doctormobile.service.logic.SettingService;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;

@EBean
public class ForceInitTask {
	@RootContext
	Context context;

	@Bean
	protected CustomerService httpCustomerService;

	@Bean
	protected SettingService logicSettingService;

	@Bean
	protected com.torlelio.doctormobile.service.logic.CustomerService logicCustomerService;
	
	@Bean
	LoginUserManager loginUserManager;
	
	private User user;

	public void forceInit() {
		user  = loginUserManager.getUser();
		forceLoadPatientContactBook();
	}

	private void forceLoadPatientContactBook() {
		// Only onSuccess is overridden, so errors and failures go through the handler's own
		// behaviour.
		httpCustomerService.setResponseHandler(new JsonHttpResponseHandler(context, true) {
			@Override
			public void onSuccess(JSONObject json) {
				forceInitPatientContactBook(json.optJSONObject("item"));
			}
		});
		httpCustomerService.loadContactBook();
	}

	private void forceInitPatientContactBook(JSONObject json) {
		List<CustomerContact> contacts = ContactBookConverter.contactFromWebJson(json.optJSONArray("contacts"));
		List<CustomerGroup> groups = ContactBookConverter.groupFromWebJson(json.optJSONArray("groups"));

		// Each table is cleared before saving, so afterwards it holds only the server's data;
		// groups are written before contacts.
		logicCustomerService.clearContactGroups();
		logicCustomerService.saveContactGroups(groups);
		logicCustomerService.clearCustomerContacts();
		logicCustomerService.saveCustomerContacts(contacts);
		// The loaded flag is set only after both saves, and the event is posted last so listeners
		// see the new data.
		logicSettingService.setPatientContactLoaded(user.getId());

		EventBus.getDefault().post(new AppForceInitEvent());
	}
	
}
