package com.miremex.python.dto.model;

/**
 * A flowchart block of a model structure: an embedded object of a library block type.
 */
public class BlockInstance extends InstanceBase {
}
