package com.milerel.kclientlibv40;

public class ControlBase {
}
