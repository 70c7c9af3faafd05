/* Placeholder of the SDK's autofill widget, as the vendor's stand-in serves it. exports="4.2.0" */
window.PopWidgetInterface = {
  getFields: function () { FillrJNI.setFields(JSON.stringify({fields: []})); },
  checkFields: function () { FillrJNI.checkFields(JSON.stringify({fields: []})); },
  captureValues: function () { FillrJNI.setValues(location.href, JSON.stringify({fields: {}, values: {}})); },
  populate: function (values) { },
  addCookie: function (cookies) { }
};
FillrJNI.setWidgetVersion("4.2.0");
