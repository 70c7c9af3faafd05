package com.quatalor;

public class ChoiceParticle extends ContentUnit {
    SchemaCollection choiceList = new SchemaCollection();
    SchemaCollection optionList = new SchemaCollection();
}
