package com.quatalor;

public class ComplexContentModel extends TypeContent {

}
