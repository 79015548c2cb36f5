package com.miremex.objectmodel.commands;

public class CreateStoplinesCommand {
}
