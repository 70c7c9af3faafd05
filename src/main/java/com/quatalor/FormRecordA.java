package com.quatalor;

public class FormRecordA extends ContentDefinition {

}
