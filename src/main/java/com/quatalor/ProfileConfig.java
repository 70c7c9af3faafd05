package com.quatalor;

public class ProfileConfig extends AbstractNamedElement {

    SchemaCollection fieldsConfig = new SchemaCollection();

    SchemaTable addressConfig = new SchemaTable();

    SchemaTable paymentConfig = new SchemaTable();

    SchemaTable contactConfig = new SchemaTable();

}
