package com.quatalor;

public class SimpleContentModel extends ContentDefinition {
}
