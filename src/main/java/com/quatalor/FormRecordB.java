package com.quatalor;

public class FormRecordB extends ContentDefinition {

}
