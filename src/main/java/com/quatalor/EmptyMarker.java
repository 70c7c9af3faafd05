package com.quatalor;

public class EmptyMarker {
}
