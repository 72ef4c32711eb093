package com.cybenex.interactions.approvalflow.model;

public class ApprovalModel {
}
