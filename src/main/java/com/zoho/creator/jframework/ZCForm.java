/*
 * The constructor is package-private, so only this package builds forms. The field and button
 * lists are kept as passed, so changes made through getFields or getButtons reach the form itself.
 */
package com.zoho.creator.jframework;

import java.util.List;

/**
 * A form: its fields and its buttons.
 */
public class ZCForm {

	private final String appOwner;
	private final String appLinkName;
	private final String componentLinkName;
	private final List<ZCField> fields;
	private final List<ZCButtonType> buttons;

	ZCForm(String appOwner, String appLinkName, String componentLinkName, List<ZCField> fields,
			List<ZCButtonType> buttons) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.componentLinkName = componentLinkName;
		this.fields = fields;
		this.buttons = buttons;
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	public List<ZCField> getFields() {
		return fields;
	}

	public List<ZCButtonType> getButtons() {
		return buttons;
	}
}
